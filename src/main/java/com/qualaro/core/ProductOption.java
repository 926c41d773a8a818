/*
 * Describes one configurable option of a product and the current pick. The string setType maps
 * store type names onto OptionType. A single pick is kept in selectedChoice, which both
 * setDefaultChoice and setSelectedChoice write. Several picks collect in checkedChoices through
 * toggleChoice. Choices are appended with addChoice or replaced as a whole with setChoices.
 */
package com.qualaro.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a product (size, colour, a message...) with its choices. getName and getLabel read
 * one field; setType and setOptionType set one field; setRequired and setMandatory set one flag;
 * setLegacyPrice and setHasChoicePrices set the flag that affectsPrice reads.
 */
public class ProductOption {

    /**
     * The four kinds the string setType can produce; each accepted store name maps to exactly one
     * of them.
     */
    public enum OptionType {
        DROP_DOWN, CHECK_BOX, TEXT_INPUT, DATE_TIME_PICKER
    }

    private String name;
    /**
     * optionId and productOptionId are separate fields; getKey reads only productOptionId, and
     * optionId has no getter.
     */
    private String optionId;
    private String productOptionId;
    private String attributeSlug;
    /**
     * Null until set; an unknown store name passed to setType(String) leaves it null.
     */
    private OptionType type;
    private boolean required;
    /**
     * Set here but never read by this class, which has no getter for it.
     */
    private boolean multiSelect;
    private boolean choicePrices;
    /**
     * Starts empty, so a product option with no choices still reports a size of 0.
     */
    private List<OptionChoice> choices = new ArrayList<>();
    private OptionChoice selectedChoice;
    /**
     * Created on the first toggle, so it is null until a check box is used.
     */
    private List<OptionChoice> checkedChoices;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    /**
     * The product option id, the key of this option in an order's options.
     */
    public String getKey() {
        return productOptionId;
    }

    public void setProductOptionId(String productOptionId) {
        this.productOptionId = productOptionId;
    }

    public void setAttributeSlug(String attributeSlug) {
        this.attributeSlug = attributeSlug;
    }

    public OptionType getType() {
        return type;
    }

    public void setType(OptionType type) {
        this.type = type;
    }

    public void setOptionType(OptionType type) {
        this.type = type;
    }

    /**
     * Takes the store's type name: "text" and "textarea" are text inputs, "select" and "radio"
     * drop-downs, "datetime" a date/time picker and "checkbox" check boxes. Any other name leaves
     * the type unchanged.
     */
    public void setType(String type) {
        // A null name throws NullPointerException at the first equals. Matching is case-sensitive:
        // setType("radio") gives DROP_DOWN, and a later setType("Select") or setType("file")
        // leaves it DROP_DOWN.
        if (type.equals("textarea") || type.equals("text")) {
            this.type = OptionType.TEXT_INPUT;
        } else if (type.equals("select") || type.equals("radio")) {
            this.type = OptionType.DROP_DOWN;
        } else if (type.equals("datetime")) {
            this.type = OptionType.DATE_TIME_PICKER;
        } else if (type.equals("checkbox")) {
            this.type = OptionType.CHECK_BOX;
        }
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMandatory(boolean mandatory) {
        this.required = mandatory;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * True when the choices carry their own prices, which then change the product's price.
     */
    public boolean affectsPrice() {
        return choicePrices;
    }

    public void setLegacyPrice(boolean legacyPrice) {
        this.choicePrices = legacyPrice;
    }

    public void setHasChoicePrices(boolean hasChoicePrices) {
        this.choicePrices = hasChoicePrices;
    }

    public List<OptionChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<OptionChoice> choices) {
        // Replaces the starting empty list with the caller's list, so later addChoice calls add to
        // that list; passing null here makes addChoice throw.
        this.choices = choices;
    }

    public void addChoice(OptionChoice choice) {
        choices.add(choice);
    }

    public OptionChoice getSelectedChoice() {
        return selectedChoice;
    }

    public void setSelectedChoice(OptionChoice selectedChoice) {
        this.selectedChoice = selectedChoice;
    }

    /**
     * The default choice is the one selected until the user picks another.
     */
    public void setDefaultChoice(OptionChoice defaultChoice) {
        // Writes the same field as setSelectedChoice, so whichever of the two runs last decides
        // the pick.
        this.selectedChoice = defaultChoice;
    }

    public List<OptionChoice> getCheckedChoices() {
        return checkedChoices;
    }

    /**
     * Adds the choice to the checked choices, or removes it when it is already there.
     */
    public void toggleChoice(OptionChoice choice) {
        if (checkedChoices == null)
            checkedChoices = new ArrayList<>();
        // contains and remove use OptionChoice's equals, which it does not override, so only the
        // same object unchecks a choice. Toggling A gives [A], A again gives [], then B and A give
        // [B, A].
        if (checkedChoices.contains(choice))
            checkedChoices.remove(choice);
        else
            checkedChoices.add(choice);
    }
}
