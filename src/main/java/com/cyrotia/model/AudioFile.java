package com.cyrotia.model;

/** A sound of an object; it has the shape of a picture: id, title and transfer files by size variant. */
public class AudioFile extends ImageFile {
}
