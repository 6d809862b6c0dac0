/*
 * Contract for types that convert themselves to and from a JSON string.
 */
package com.sylavik.games.sdk.data;

public interface JsonParsable {
    String toJsonString();
    void fromJsonString(String json);
}
