/*
 * Builds one row per product option, picking the widget by option type (spinner, text field, date
 * and time picker, or checkboxes), and reports each user choice through OptionListener, which
 * setListener must supply before any row reacts. Rows are wired once, when first made for their
 * position; later calls only rebuild the drop-down row at selectedIndex. A pairing option given to
 * setOption links two drop-downs: its labels carry value pairs in parentheses, resolveSelection
 * maps them to selectedIndex and secondaryIndex, and a pick fills filteredChoices, which narrows
 * the spinner at selectedIndex on the next refresh.
 */
package com.qualaro.robin.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.Attribute;
import com.qualaro.core.OptionChoice;
import com.qualaro.core.ProductOption;
import com.qualaro.widget.other.CustomTimePickerDialog;
import com.qualaro.widget.other.FontTextView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OptionsAdapter extends BaseAdapter implements DatePickerDialog.OnDateSetListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The option list is read by position throughout; its order fixes each row's view type and the
     * indexes reported to the listener.
     */
    List<ProductOption> options;
    public OptionListener listener;
    /**
     * Indexes of the two paired drop-down rows found by resolveSelection, where -1 means not found
     * yet. Once set, this class never puts them back to -1.
     */
    private int selectedIndex, secondaryIndex;
    /**
     * Pairing option whose choice labels hold value pairs such as "(2x4)". While it is null,
     * resolveSelection does nothing and selectedIndex stays -1, so no row is ever narrowed.
     */
    private ProductOption option;

    String selectedValue = "";
    /**
     * Choices from the pairing option that match the last pick. It is null until the first pick
     * and empty after a pick of index -1, and only the row at selectedIndex is filtered by it.
     */
    private List<OptionChoice> filteredChoices;

    public OptionsAdapter(Context context, List<ProductOption> options) {

        // Both indexes start at -1 so resolveSelection can tell which member of the pair it has
        // already found.
        selectedIndex = -1;
        secondaryIndex = -1;
        option = null;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // A row is wired once, for its own option, so a recycled row is only handed back to the
    // position it was made for.
    @Override
    public int getViewTypeCount() {
        return Math.max(1, options.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * On the first call for a position this creates the row and wires it fully. A recycled row is
     * returned unchanged, except the drop-down at selectedIndex, whose spinner is rebuilt from the
     * filtered choices; notifyDataSetChanged from a spinner pick leads back here.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A holder is made on every call but is stored only when the row is new; a recycled row
        // uses the holder from its tag instead.
        final OptionViewHolder optionViewHolder = new OptionViewHolder();
        ProductOption.OptionType type = options.get(position).getType();

        if (convertView == null) {
            if (type.equals(ProductOption.OptionType.DROP_DOWN)) {
                convertView = inflater.inflate(R.layout.template_product_variant, null);
                optionViewHolder.titleView = convertView.findViewById(R.id.option_title_textview);
                optionViewHolder.spinner = convertView.findViewById(R.id.options_spinner);
            } else if (type.equals(ProductOption.OptionType.TEXT_INPUT)) {
                convertView = inflater.inflate(R.layout.template_option_edittext, null);
                optionViewHolder.editText = convertView.findViewById(R.id.option_edittext);
                optionViewHolder.textTitleView = convertView.findViewById(R.id.option_title);
            } else if (type.equals(ProductOption.OptionType.DATE_TIME_PICKER)) {
                convertView = inflater.inflate(R.layout.template_option_datepicker, null);
                optionViewHolder.dateView = convertView.findViewById(R.id.date_text);
                optionViewHolder.dateLabelView = convertView.findViewById(R.id.date_label);
            } else if (type.equals(ProductOption.OptionType.CHECK_BOX)) {
                convertView = inflater.inflate(R.layout.template_checkbox, null);
                optionViewHolder.checkContainer = convertView.findViewById(R.id.option_check);
            }

            // Only the holder fields for this row's type are filled; the others stay null.
            convertView.setTag(optionViewHolder);

            if (type.equals(ProductOption.OptionType.DROP_DOWN)) {
                if (options.get(position).isRequired()) {
                    optionViewHolder.titleView.setText(markRequired(options.get(position).getName()));
                } else {
                    optionViewHolder.titleView.setText(options.get(position).getName());
                }

                final List<OptionChoice> choices = options.get(position).getChoices();
                final String[] values = new String[choices.size()];
                try {
                    // With a pairing option, the first choice's value is resolved to refresh the
                    // pair indexes, and then pair membership alone decides the mark: pair rows get
                    // the red star, and other rows lose it even when they are required.
                    if (option != null) {
                        // An option with no choices throws here; the catch prints it and the
                        // spinner gets an empty array.
                        String value = choices.get(0).getValue();
                        resolveSelection(value);
                        if (secondaryIndex == position || selectedIndex == position) {
                            optionViewHolder.titleView.setText(markRequired(options.get(position).getName()));
                        } else {
                            optionViewHolder.titleView.setText(options.get(position).getName());
                        }

                    }
                    // At selectedIndex with a filter present the entries stay null here, so that
                    // row's labels come from the filtered rebuild.
                    if (filteredChoices == null || position != selectedIndex) {
                        int i = 0;
                        for (OptionChoice choice : choices) {
                            // A suffix is added only when the price is positive: the out-of-stock
                            // text when the stock text is "0", and the price otherwise. A free
                            // choice shows only its label, whatever its stock.
                            if (choice.getPrice() > 0) {
                                if (choice.getStock().equals("0")) {
                                    values[i] = choice.getLabel() + " (" + "Out Of Stock" + ")";

                                } else
                                    values[i] = choice.getLabel() + " (+Rs." + choice.getPrice() + ")";

                            } else {
                                values[i] = choice.getLabel();
                            }
                            i++;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Spinner entries are in the same order as choices, so the index the spinner
                // reports is used directly on choices.
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, values);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                optionViewHolder.spinner.setAdapter(spinnerAdapter);

                optionViewHolder.spinner.setSelection(0);
                if (values.length == 1) {
                    if (options.get(position).isRequired()) {
                        optionViewHolder.spinner.setSelection(1);
                    }
                }
                optionViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {

                        // Index -1 is treated as no choice: the filter becomes an empty list, the
                        // list refreshes and the listener gets nulls for this position.
                        if (index != -1) {
                            final OptionChoice choice = choices.get(index);

                            if (option != null) {

                                // getDependentChoices also runs resolveSelection again, so the
                                // pair indexes can move before the refresh rebuilds the row at
                                // selectedIndex.
                                filteredChoices = getDependentChoices(choice);
                                // An empty result does not refresh the rows, although
                                // filteredChoices is still replaced by it.
                                if (filteredChoices.size() > 0) {
                                    notifyDataSetChanged();
                                }
                            }
                            listener.onOptionChoiceSelected(options.get(position), choices.get(index), position);
                        } else {
                            filteredChoices = new ArrayList<>();
                            notifyDataSetChanged();
                            listener.onOptionChoiceSelected(null, null, position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Losing every selection reports nulls and position -1, and leaves the
                        // filter as it is.
                        listener.onOptionChoiceSelected(null, null, -1);
                    }
                });

            } else if (type.equals(ProductOption.OptionType.CHECK_BOX)) {
                // Each choice gets its own table row and checkbox; i gives the row id and the
                // checkbox tag, in choice order.
                int i = 0;
                final List<OptionChoice> choices = options.get(position).getChoices();
                final String[] values = new String[choices.size()];

                for (final OptionChoice choice : choices) {
                    TableRow tableRow = new TableRow(context);
                    tableRow.setId(i);
                    ViewGroup.LayoutParams layoutParams =
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tableRow.setLayoutParams(layoutParams);

                    final CheckBox checkBox = new CheckBox(context);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                            // The choice is toggled on the option before the listener runs, so the
                            // listener sees the updated option; it receives the option when the
                            // box is checked and null when it is unchecked.
                            options.get(position).toggleChoice(choice);
                            if (buttonView.isChecked()) {
                                listener.onOptionCheckChanged(options.get(position), isChecked, position);
                            } else {
                                listener.onOptionCheckChanged(null, isChecked, position);
                            }
                        }
                    });

                    checkBox.setTag(i);
                    checkBox.setText(choice.getLabel());
                    tableRow.addView(checkBox);
                    optionViewHolder.checkContainer.addView(tableRow);
                    i++;
                }
            } else if (type.equals(ProductOption.OptionType.TEXT_INPUT)) {
                optionViewHolder.editText.setHint("Enter your message");
                if (options.get(position).isRequired()) {
                    // Required text and date options get a plain "*", not the red mark that
                    // drop-downs use.
                    optionViewHolder.textTitleView.setText(options.get(position).getName() + "*");
                } else {
                    optionViewHolder.textTitleView.setText(options.get(position).getName());
                }
                optionViewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // The text is reported only when the field loses focus; typing alone
                        // reports nothing.
                        if (!hasFocus) {
                            EditText editText = (EditText) view;
                            // Each focus loss sends a fresh choice that carries the typed text as
                            // its id, label and description, even if the text did not change.
                            OptionChoice choice = new OptionChoice();

                            choice.setId(editText.getText().toString());
                            choice.setLabel(editText.getText().toString());
                            choice.setDescription(editText.getText().toString());
                            listener.onTextOptionChanged(options.get(position), choice, position);
                        }
                    }
                });


            } else if (type.equals(ProductOption.OptionType.DATE_TIME_PICKER)) {

                if (options.get(position).isRequired()) {
                    optionViewHolder.dateLabelView.setText(options.get(position).getName() + "*");
                } else {
                    optionViewHolder.dateLabelView.setText(options.get(position).getName());
                }

                optionViewHolder.dateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer schedulerType = 12;
                        Integer startTime = 10, endTime = 21;

                        int diffTime = endTime - startTime;


                        if (selectedValue.length() > 0) {
                            for (Attribute attr : AppState.getFilters()) {
                                if (selectedValue.contains(attr.getId().toString())) {
                                    break;
                                }
                            }
                        }


                        // get the time for scheduler
                        final Calendar calendar = Calendar.getInstance();
                        final OptionChoice choice = new OptionChoice();
                        final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                        final int mMonth = calendar.get(Calendar.MONTH);
                        final int mYear = calendar.get(Calendar.YEAR);
                        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        final int mMinute = calendar.get(Calendar.MINUTE);
                        int daysAhead = 1;
                        int earliestHour = hour;

                        // With these constants the non-24 branch gives daysAhead = 12 / 11 = 1 and
                        // earliestHour = hour + 12 % 11 = hour + 1; at hour 15 that is 1 day ahead
                        // with an earliest hour of 16.
                        if (!(schedulerType == 24)) {
                            daysAhead = schedulerType / diffTime;
                            earliestHour = hour + (schedulerType % diffTime);
                        } else {
                            earliestHour = hour;
                        }


                        // check for end time constraint
                        if (earliestHour > endTime) {
                            // Worked example: at hour 21, earliestHour is 22, which is past 21. That
                            // becomes 2 days ahead at 10 + 1 = 11.
                            daysAhead = daysAhead + 1;
                            earliestHour = startTime + (earliestHour - endTime);
                        }
                        // minHour is final because the dialog callbacks capture it; it is the
                        // earliest hour for whatever date is picked.
                        final int minHour = earliestHour;
                        // The date dialog opens on today's date, with its minimum date set further
                        // below; the time dialog opens only after a date has been set.
                        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                                timePicker = new CustomTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        int hour = hourOfDay, minutes = minute;
                                        // A time that the custom dialog rejects is replaced by
                                        // minHour and the current minute instead of being refused.
                                        if (!timePicker.isValidTime(hourOfDay, minute)) {
                                            hour = minHour;
                                            minutes = mMinute;
                                        }

                                        // DatePicker months are zero-based, so month 0 is shown as
                                        // 1.
                                        int formattedMonth = month + 1;
                                        optionViewHolder.dateView.setText(day + "/ " + formattedMonth + "/ " + year);
                                        // The shown text and the stored value differ: the view
                                        // reads "3/ 1/ year at 9:5 hrs" while the choice holds
                                        // "3/1/year 9:5 hrs", and minutes are not zero-padded.
                                        selectedDatePart = day + "/" + formattedMonth + "/" + year;
                                        optionViewHolder.dateView.append(" at " + hour + ":" + minutes + " hrs");
                                        selectedTimePart = " " + hour + ":" + minutes + " hrs";
                                        // The same text fills the id, label and description of the
                                        // choice that was created when the date row was clicked.
                                        choice.setId(selectedDatePart + selectedTimePart);
                                        choice.setLabel(selectedDatePart + selectedTimePart);
                                        choice.setDescription(selectedDatePart + selectedTimePart);
                                        listener.onDateTimeSelected(options.get(position), choice, position);
                                    }
                                }, minHour, mMinute, true);
                                timePicker.setMinTime(minHour, mMinute);
                                timePicker.setTitle("Select time");
                                timePicker.show();
                            }
                        }, mYear, mMonth, mDay);

                        // The earliest date is today plus daysAhead days, set to the first moment
                        // of that day, so the whole day stays selectable.
                        final Calendar c = Calendar.getInstance();
                        final DatePicker datePicker = datePickerDialog.getDatePicker();
                        c.add(Calendar.DATE, daysAhead);
                        c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
                        c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
                        c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));
                        c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));
                        datePicker.setMinDate(c.getTimeInMillis());

                        datePickerDialog.setTitle("Select Date");
                        datePickerDialog.show();
                    }
                });
            }
        } else {

            // Recycled rows keep their original wiring; only the holder from the tag is needed to
            // rebuild the paired spinner.
            OptionViewHolder cachedViewHolder = (OptionViewHolder) convertView.getTag();
            if (type.equals(ProductOption.OptionType.DROP_DOWN) && position == selectedIndex) {

                // Labels and choices come from filters that use the same rule, so spinner index i
                // matches choices.get(i).
                String[] filterChoices = getChoiceLabels(position);
                final List<OptionChoice> choices = getChoices(position);
                // An empty filter leaves this spinner with no entries.
                if (filteredChoices != null && filteredChoices.size() == 0) {
                    filterChoices = new String[0];
                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, filterChoices);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                cachedViewHolder.spinner.setAdapter(spinnerAdapter);
                // Selection goes back to the first entry on every rebuild, so an earlier pick in
                // this row is not kept.
                cachedViewHolder.spinner.setSelection(0);
                spinnerAdapter.notifyDataSetChanged();

                // The rebuilt listener reports the pick and then the current pair indexes,
                // secondary first; it does not filter again.
                cachedViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                        if (index != -1) {
                            listener.onOptionChoiceSelected(options.get(position), choices.get(index), position);
                            listener.onDependentSelectionChanged(secondaryIndex, selectedIndex);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        listener.onOptionChoiceSelected(null, null, -1);
                        listener.onDependentSelectionChanged(-1, -1);

                    }
                });


            }
        }


        return convertView;
    }

    /**
     * Returns the choices of the option at position, narrowed by matchesFilter only when position
     * is selectedIndex and a filter exists. getChoiceLabels must keep the same rule so that the
     * indexes line up.
     */
    private ArrayList<OptionChoice> getChoices(int position) {
        List<OptionChoice> choices = options.get(position).getChoices();
        ArrayList<OptionChoice> filterChoices = new ArrayList<>();
        for (OptionChoice choice : choices) {
            if (filteredChoices == null || selectedIndex != position) {
                filterChoices.add(choice);
            } else {
                if (matchesFilter(choice)) {
                    filterChoices.add(choice);
                }
            }
        }

        return filterChoices;
    }

    /**
     * Returns the labels of the same choices that getChoices returns, in the same order.
     */
    private String[] getChoiceLabels(int position) {
        List<OptionChoice> choices = options.get(position).getChoices();
        List<String> filterNames = new ArrayList<>();

        for (OptionChoice choice : choices) {
            if (filteredChoices == null || selectedIndex != position) {
                filterNames.add(choice.getLabel());
            } else {
                if (matchesFilter(choice)) {
                    filterNames.add(choice.getLabel());
                }
            }
        }

        return filterNames.toArray(new String[filterNames.size()]);
    }


    /**
     * True when some filtered choice's label contains this choice's value; for example, value "4"
     * matches a filtered label "Pack (2x4)". An empty filter matches nothing.
     */
    boolean matchesFilter(OptionChoice choice) {
        boolean result = false;

        if (filteredChoices.size() != 0) {
            for (OptionChoice filterChoice : filteredChoices) {
                if (filterChoice.getLabel().contains(choice.getValue())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Picks choices of option whose label contains value + "x"; for example, value "2" picks
     * labels containing "2x". matchedValue holds the last matching value and is empty when none
     * match, which resolveSelection ignores.
     */
    private List<OptionChoice> getDependentChoices(OptionChoice choice) {
        List<OptionChoice> dependentChoices = new ArrayList<>();

        String matchedValue = "";

        if (option != null) {
            for (OptionChoice candidate : option.getChoices()) {
                if (candidate.getLabel().contains(choice.getValue() + "x")) {
                    dependentChoices.add(candidate);
                    matchedValue = choice.getValue();
                }
            }
            // matchedValue is then resolved, which can move selectedIndex and secondaryIndex.
            resolveSelection(matchedValue);
        }

        return dependentChoices;
    }

    /**
     * Finds the first pairing label that contains selectedValue, splits its parenthesised pair at
     * "x", and records the option holding the second value as selectedIndex and the one holding
     * the first as secondaryIndex. For "Pack (2x4)", the option with a choice valued "4" becomes
     * selectedIndex and the one valued "2" becomes secondaryIndex. The scan stops once both
     * indexes are set, and that includes values kept from earlier calls.
     */
    private void resolveSelection(String selectedValue) {
        try {
            String pairedLabel = "";
            // Empty input or a missing pairing option leaves both indexes unchanged.
            if (selectedValue.length() == 0 || option == null) {

            } else {
                for (OptionChoice candidate : option.getChoices()) {
                    if (candidate.getLabel().contains(selectedValue)) {
                        pairedLabel = candidate.getLabel();
                        break;
                    }
                }
                if (pairedLabel.length() != 0) {
                    // the matching label holds the pair of values as "(firstxsecond)"
                    String pair = pairedLabel.substring(pairedLabel.indexOf("(") + 1, pairedLabel.indexOf(")"));
                    String firstValue = pair.split("x")[0];
                    String secondValue = pair.split("x")[1];
                    // A choice matching secondValue is checked first, so when both values are
                    // equal only selectedIndex is set.
                    outerLoop:
                    for (int i = 0; i < options.size(); i++) {
                        // A failure while reading one option is swallowed, and the scan goes on
                        // with the next option.
                        try {
                            for (OptionChoice choice : options.get(i).getChoices()) {
                                if (choice.getValue().equals(secondValue)) {

                                    this.selectedIndex = i;
                                    if (secondaryIndex != -1) {
                                        break outerLoop;
                                    }
                                } else if (choice.getValue().equals(firstValue)) {

                                    secondaryIndex = i;
                                    if (this.selectedIndex != -1) {
                                        break outerLoop;
                                    }
                                }
                            }
                        } catch (Exception ee) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the text followed by a star, with only the star coloured red; the exclusive span
     * ends keep text added at either edge uncoloured.
     */
    private SpannableStringBuilder markRequired(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        int start = builder.length();
        builder.append("*");
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(Color.RED),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Rows already created are not retitled by this; their spinner listeners read the pairing
     * option at the moment a pick happens.
     */
    public void setOption(ProductOption option) {
        this.option = option;
    }

    /**
     * The listener is read only when an event fires, so it can be set after rows exist but must be
     * set before the user interacts.
     */
    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for user input. The option and choice can be null when a selection is cleared, and
     * position -1 means no row.
     */
    public interface OptionListener {

        void onOptionChoiceSelected(ProductOption option, OptionChoice choice, int position);

        void onOptionCheckChanged(ProductOption option, boolean isChecked, int position);

        void onTextOptionChanged(ProductOption option, OptionChoice choice, int position);

        void onDateTimeSelected(ProductOption option, OptionChoice choice, int position);

        /**
         * Receives secondaryIndex and then selectedIndex after a pick in the filtered row, or -1
         * and -1 when that row loses its selection.
         */
        void onDependentSelectionChanged(int position, int dependentIndex);
    }

    /**
     * Kept in the row's tag so that a recycled row can reach its spinner without looking it up
     * again.
     */
    static class OptionViewHolder {
        TextView titleView;
        MaterialSpinner spinner;
        EditText editText;
        FontTextView dateView;
        LinearLayout checkContainer;
        FontTextView textTitleView;
        FontTextView dateLabelView;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }

    /**
     * Shared by every date row: they hold the parts of the last time set in any row.
     */
    String selectedDatePart = "";
    String selectedTimePart = "";
    /**
     * Points at the most recently opened time dialog; its callback reads it back to check the
     * chosen time.
     */
    CustomTimePickerDialog timePicker = null;
}
