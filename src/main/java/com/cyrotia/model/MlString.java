package com.cyrotia.model;

/** A text given in several languages (members come with its owner part). */
public class MlString {
}
