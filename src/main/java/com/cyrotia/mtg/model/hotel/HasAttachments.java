package com.cyrotia.mtg.model.hotel;

import java.util.List;

/**
 * An object that takes file attachments.
 */
public interface HasAttachments {

	void addAttachment(String fileName, String fileMain, String fileShortcut, List<String> fileUrls);
}
