/*
 * Holds one contact record for the mobile model: address parts, a multilingual street, e-mail,
 * web, phones, social networks and Wi-Fi settings, plus the id and type of the object that owns
 * it. Each field is read and written through plain getters and setters. The three collection
 * getters create an empty list or map on first read when the field is null, so callers can add to
 * them directly. A new contact starts with SyncStatus.New, and toString gives a one-line dump of
 * the address and contact fields.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.cyrotia.model.MlString;
import com.cyrotia.model.SyncStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Контакты
 */
public class Contact {
    /** Ключ переводчества для заголовка с адресом */
    public static final String ADDRESS_TITLE_KEY = "/phrases/contact/street";
    /** Ключ переводчества для заголовка с E-mail */
    public static final String EMAIL_TITLE_KEY = "/phrases/common/email";
    /** Ключ переводчества для заголовка с номером факса */ 
    public static final String FAX_TITLE_KEY = "/phrases/contact/phone/fax";
    /** Ключ переводчества для заголовка с мобильным номером телефона */
    public static final String MOBILE_PHONE_TITLE_KEY = "/phrases/contact/phone/mobile";
    /** Ключ переводчества для заголовка с номером офисного телефона */ 
    public static final String OFFICE_PHONE_TITLE_KEY = "/phrases/contact/phone/office";
    /** Ключ переводчества для заголовка с адресом сайта */
    public static final String WEBSITE_TITLE_KEY = "/phrases/common/web";
    
    private String               area;
    private String               city;
    private String               company;
    private String               countryId;
    private String               destinationId;
    private String               email;
    private String               id;
    private String               parentId;
    /**
     * Set together with parentId: it says which kind of object from PRN_TYPE the parentId refers
     * to.
     */
    private PRN_TYPE             parentType;
    private List<Phone>          phones;
    private String               personFirstName;
    private String               personLastName;
    private String               personTitle;
    private String               secondEmail;
    /**
     * Keys and values are plain strings. When the getter creates this map it is a TreeMap, so
     * iteration then runs in key order.
     */
    private Map<String, String>  socialNetworks;
    private String               street;
    private String               street2;
    private String               postCode;
    private String               web;
    /**
     * Kept apart from street, and nothing here copies one into the other, so both must be set if
     * both are read.
     */
    private MlString             streetMl;
    /**
     * Every contact built with new starts as SyncStatus.New and stays so until setStatus is
     * called.
     */
    private SyncStatus           status = SyncStatus.New;
    private List<Wifi>           wifis;
    
    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public PRN_TYPE getParentType() {
        return parentType;
    }

    public String getPersonFirstName() {
        return personFirstName;
    }

    public String getPersonLastName() {
        return personLastName;
    }

    public String getPersonTitle() {
        return personTitle;
    }

    public List<Phone> getPhones() {
        // Never returns null: a null field, whether never set or cleared by setPhones(null), is
        // replaced by a stored empty ArrayList, so items added to the returned list stay in this
        // contact.
        if (phones == null) {
            phones = new ArrayList<>();
        }
        return phones;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getSecondEmail() {
        return secondEmail;
    }

    public Map<String, String> getSocialNetworks() {
        // Same lazy rule as getPhones, but the created map is a TreeMap, so its keys come back
        // sorted.
        if (socialNetworks == null) {
            socialNetworks = new TreeMap<>();
        }
        return socialNetworks;
    }

    public SyncStatus getStatus() {
        return status;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet2() {
        return street2;
    }

    public MlString getStreetMl() {
        return streetMl;
    }

    public String getWeb() {
        return web;
    }

    public List<Wifi> getWifis() {
        // Same lazy rule as getPhones, applied to the Wi-Fi list.
        if (wifis == null) {
            wifis = new ArrayList<>();
        }
        return wifis;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentType(PRN_TYPE parentType) {
        this.parentType = parentType;
    }

    public void setPersonFirstName(String personFirstName) {
        this.personFirstName = personFirstName;
    }

    public void setPersonLastName(String personLastName) {
        this.personLastName = personLastName;
    }

    public void setPersonTitle(String personTitle) {
        this.personTitle = personTitle;
    }

    public void setPhones(List<Phone> phones) {
        // Stores the caller's list itself, so the caller's later changes show through getPhones.
        // Null is allowed, and the next getPhones call replaces it with an empty list.
        this.phones = phones;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setSecondEmail(String secondEmail) {
        this.secondEmail = secondEmail;
    }

    public void setSocialNetworks(Map<String, String> socialNetworks) {
        // Accepts any Map implementation, so after this call key order depends on what the caller
        // passes, not on TreeMap.
        this.socialNetworks = socialNetworks;
    }

    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public void setStreetMl(MlString streetMl) {
        this.streetMl = streetMl;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setWifis(List<Wifi> wifis) {
        this.wifis = wifis;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so phones and socialNetworks
        // print as null until they are set or first read through a getter. The id, company, person
        // names, parent, destination, status, streetMl and wifis are not printed.
        return "area: " + area + ", countryId: " + countryId + ", city: " + city + ", street: " + street + ", street2: " + street2 + ", postCode: " + postCode + ", email: " + email + ", secondEmail: " + secondEmail + ", web: " + web + ", phones: " + phones + ", socialNetworks: " + socialNetworks;
    }

    /**
     * Типы объектов, в которых есть контакт.
     */
    public static enum PRN_TYPE {
        /**
         * The constant names are the stored values of parentType, so renaming one changes what
         * name() returns for it.
         */
        htl, buz, usr, prt, poi, contract
    }
}
