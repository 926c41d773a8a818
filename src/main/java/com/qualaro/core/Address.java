/*
 * Holds one address as plain fields, null until set. Some fields have a second getter name that
 * returns the same value.
 */
package com.qualaro.core;

/**
 * A delivery address. getAddress1/getAddressLine1, getPhone/getPhoneNumber and
 * getPostcode/getPostalCode each read one field.
 */
public class Address {

    /**
     * Boxed, so an address that has not been stored yet can carry a null id.
     */
    private Integer id;
    private String firstName;
    private String lastName;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    /**
     * Held as an Integer, so the code is kept only as its number value: 0110 reads back as 110,
     * and letters cannot be stored.
     */
    private Integer postalCode;
    private String country;
    private String email;
    private String phone;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    /**
     * Another reader of addressLine1; there is no separate address1 field.
     */
    public String getAddress1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    /**
     * Reads addressLine2 exactly like getAddressLine2; there is no separate address2 field.
     */
    public String getAddress2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getPostalCode() {
        return postalCode;
    }

    /**
     * Returns the same boxed value as getPostalCode, null when none was set.
     */
    public Integer getPostcode() {
        return postalCode;
    }

    public void setPostalCode(Integer postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
