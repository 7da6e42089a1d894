package com.cyrotia.mtg.model.misc;

import java.util.List;

/**
 * A named list of file names or urls, with the shortcut and main file of an attachment.
 */
public class NamedList {

	private String name;
	private List<String> list;
	private String fileShortcut;
	private String fileMain;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public String getFileShortcut() {
		return fileShortcut;
	}

	public void setFileShortcut(String fileShortcut) {
		this.fileShortcut = fileShortcut;
	}

	public String getFileMain() {
		return fileMain;
	}

	public void setFileMain(String fileMain) {
		this.fileMain = fileMain;
	}
}
