/*
 * Wraps a fastjson streaming JSONReader with small typed read helpers that subclasses call in
 * document order. setReader must run before any other call, and every read advances the same
 * shared stream.
 */
package com.torverex.report.module.utils;

import com.alibaba.fastjson.JSONReader;

public class BaseJsonReaderHelper {
    private JSONReader reader;

    protected JSONReader getReader() {
        return reader;
    }

    void setReader(JSONReader reader) {
        this.reader = reader;
    }

    boolean hasNext() {
        return reader.hasNext();
    }

    void startObject() {
        reader.startObject();
    }

    void endObject() {
        reader.endObject();
    }

    void startArray() {
        reader.startArray();
    }

    void endArray() {
        reader.endArray();
    }

    String readString() {
        return reader.readString();
    }

    /**
     * The next value is unboxed to boolean, so a JSON null or a value that is not a boolean throws
     * instead of giving false.
     */
    boolean readBoolean() {
        return (boolean) reader.readObject();
    }

    /**
     * Numbers convert directly and strings are parsed. The strings "" and "null" give 0.0, and
     * "2.5" gives 2.5. Null and any other type also give 0.0.
     */
    double readDouble() {
        double res = 0.0;
        Object val = reader.readObject();
        if(val != null) {
            if(val instanceof Number) {
                res = ((Number) val).doubleValue();
            } else if(val instanceof String) {
                String strVal = val.toString();
                if(strVal.length() == 0 || "null".equals(strVal)) {
                    return res;
                }
                res = Double.parseDouble(val.toString());
            }
        }
        return res;
    }

    int readInt() {
        return castInt(reader.readInteger());
    }

    private int castInt(Number val) {
        return val == null ? 0 : val.intValue();
    }

    void ignoreData() {
        reader.readObject();
    }
}
