package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

/** An item whose media are downloaded: their total size, and the size per language. */
public interface HasMedia {

    boolean isHotel();

    long getMediaSize();

    void setMediaSize(long mediaSize);

    Map<Language, Long> getLangMediaSizes();

    void setLangMediaSizes(Map<Language, Long> langMediaSizes);
}
