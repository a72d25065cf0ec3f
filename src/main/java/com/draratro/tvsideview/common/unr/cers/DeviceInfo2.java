/*
 * Holds device details as public fields with matching getters and setters. String fields start as
 * empty strings, while the four list fields start as null. Setters only assign, so fields can
 * equally be written directly.
 */
package com.draratro.tvsideview.common.unr.cers;

import java.util.List;

public class DeviceInfo2 {

	/**
	 * The four list fields stay null until set, so their getters can return null. Each setter
	 * stores the caller's own list object, so later changes to that list show through here.
	 */
	public List<String> supportContentsClasses;

	public List<String> supportSources;

	public List<String> supportFunctionItems;

	public List<String> supportFunctions;

	/**
	 * Every string field starts as "", so a getter returns "" rather than null unless a setter or
	 * direct write stored null.
	 */
	public String generation = "";

	public String area = "";

	public String country = "";

	public String language = "";

	/**
	 * lang and language are separate fields with separate getters and setters, and setting one
	 * leaves the other unchanged.
	 */
	public String lang = "";

	public String cid = "";

	public String modelName = "";

	public String remoteType = "";

	public String bundled = "";

	public String getCountry() {
		return country;
	}

	public String getModelName() {
		return modelName;
	}

	public String getBundled() {
		return bundled;
	}

	public String getLang() {
		return lang;
	}

	public String getArea() {
		return area;
	}

	public String getLanguage() {
		return language;
	}

	public String getRemoteType() {
		return remoteType;
	}

	public String getCid() {
		return cid;
	}

	public String getGeneration() {
		return generation;
	}

	public List<String> getSupportContentsClasses() {
		return supportContentsClasses;
	}

	public List<String> getSupportSources() {
		return supportSources;
	}

	public List<String> getSupportFunctionItems() {
		return supportFunctionItems;
	}

	public List<String> getSupportFunctions() {
		return supportFunctions;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setBundled(String bundled) {
		this.bundled = bundled;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setRemoteType(String remoteType) {
		this.remoteType = remoteType;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setGeneration(String generation) {
		this.generation = generation;
	}

	/**
	 * Keeps the given reference as it is, null included, with no copy.
	 */
	public void setSupportContentsClasses(List<String> supportContentsClasses) {
		this.supportContentsClasses = supportContentsClasses;
	}

	public void setSupportSources(List<String> supportSources) {
		this.supportSources = supportSources;
	}

	public void setSupportFunctionItems(List<String> supportFunctionItems) {
		this.supportFunctionItems = supportFunctionItems;
	}

	public void setSupportFunctions(List<String> supportFunctions) {
		this.supportFunctions = supportFunctions;
	}

}
