/*
 * Search Status codes: shared constants for the known codes 1, 2, 3 and 8 through 12, plus parsing
 * of a received Status element. Parsing turns the element's text into one of these constants or
 * into a fresh Status for any other code. parse reads the text, fromString converts it to an int,
 * and fromCode picks the result.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class Status extends CodedStatus implements SearchNode {
    public static final Status SUCCESS = new Status(1, "Success.");
    public static final Status PROTOCOL_VIOLATION = new Status(2, "Protocol violation/XML validation error.");
    public static final Status SERVER_ERROR = new Status(3, "Server error.");
    public static final Status SEARCH_TOO_COMPLEX = new Status(8, "The search query is too complex.");
    public static final Status CONTENT_INDEXING_NOT_LOADED = new Status(9, "Unable to execute this query because Content Indexing is not loaded.");
    public static final Status SEARCH_TIMED_OUT = new Status(10, "Search timed out.");
    public static final Status BAD_COLLECTION_ID = new Status(11, "Bad CollectionId (must do a FolderSync Command).");
    public static final Status END_OF_RETRIEVABLE_RANGE = new Status(12, "Server reached the end of the range that is retrievable by synchronization.");

    private Status(int status, String info) {
        super(status, info);
    }

    /**
     * Known codes return the shared constant, so callers receive the same instance each time. Any
     * other code, for example 5, prints a message to standard error and returns a new Status(5,
     * "Global error status.").
     */
    private static Status fromCode(int code) {
        switch (code) {
            case 1://Success.
                return SUCCESS;
            case 2://Protocol violation/XML validation error.
                return PROTOCOL_VIOLATION;
            case 3://Server error.
                return SERVER_ERROR;
            case 8://The search query is too complex.
                return SEARCH_TOO_COMPLEX;
            case 9://Unable to execute this query because Content Indexing is not loaded.
                return CONTENT_INDEXING_NOT_LOADED;
            case 10://Search timed out.
                return SEARCH_TIMED_OUT;
            case 11://Bad CollectionId (must do a FolderSync Command).
                return BAD_COLLECTION_ID;
            case 12://Server reached the end of the range that is retrievable by synchronization.
                return END_OF_RETRIEVABLE_RANGE;
            default://Global error status.
                System.err.println("Unknown Status: " + Integer.toString(code));
                return new Status(code, "Global error status.");
        }
    }

    static Status fromString(String status) {
        // Integer.parseInt throws NumberFormatException for empty or non-numeric text, and nothing
        // here catches it.
        return Status.fromCode(Integer.parseInt(status));
    }

    public static Status parse(Element element) {
        // An element without children passes the empty string, which therefore ends in that
        // NumberFormatException rather than a Status.
        return Status.fromString(element.getChildCount() > 0 ? (String) element.getChild(0) : "");
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Status";
    }
}
