/*
 * A Retrofit converter that turns every response body into a String by reading it line by line; it
 * does not build request bodies.
 */
package com.valneto.partner.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {


    /**
     * Each line is followed by the platform separator, so on Android "a\r\nb" becomes "a\nb\n",
     * and an empty stream yields "". Decoding uses the default charset.
     */
    public static String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }


    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // The type argument is ignored; a read failure reaches the callback's failure.
        String text = null;
        try {
            text = fromStream(body.in());
        } catch (IOException e) {
            throw new ConversionException(e);
        }
        return text;
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Returns null for every object, so this converter never serializes a request body.
        return null;
    }
}
