/*
 * Plain holder pairing a name and a value with an int kind, all set by the constructor.
 */
package com.sylavik.games.sdk.data;

public class TaggedValue {
    public String name;

    public String value;

    public int kind;

    public TaggedValue(String n, String v, int k) {
        name = n;
        value = v;
        kind = k;
    }
}
