package com.example.javabean;

/**
 * One entry of the search suggestions.
 */
public class SearchAutoData {
	public String content;

	public String getContent() {
		return content;
	}
}
