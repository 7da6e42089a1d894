package com.cyrotia.mtg.model.mobile.contact;

/** A phone number of a contact (members come with its owner part). */
public class Phone {
}
