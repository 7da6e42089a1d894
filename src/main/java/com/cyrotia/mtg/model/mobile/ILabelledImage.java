package com.cyrotia.mtg.model.mobile;

/**
 * An item shown as an image with a label in the grids and search results: cities, POIs, nodes,
 * routes and ads.
 */
public interface ILabelledImage {

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    String getImg();

    void setImg(String img);
}
