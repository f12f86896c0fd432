/*
 * Builds random test data: emails, strings, letter-only text, integers, doubles, booleans and
 * formatted dates. randomInteger is the shared source of lengths and character indexes for the
 * string builders, and its bounds are inclusive.
 */
package com.fpt.ivs.at.core.keywords.randomdatakeyword;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class RandomDataKeyword {

    public String randomEmail(String host) {
        // The local part is 5 to 30 characters long, both ends inclusive.
        int length = randomInteger(5, 30);
        StringBuilder builder = new StringBuilder();
        List<Integer> charPool = new ArrayList<Integer>();

        // Codes 48–57, 65–90 and 97–122 are the ASCII digits, capital letters and small letters,
        // which gives a pool of 62 characters.
        for(int i = 48; i <= 57; i++) {
            charPool.add(i);
        }

        for(int i = 65; i <= 90; i++) {
            charPool.add(i);
        }

        for(int i = 97; i <= 122; i++) {
            charPool.add(i);
        }

        for(int i = 0; i < length; i++) {
            // The index runs from 0 to size - 1, so each of the 62 characters can be picked, and a
            // character can repeat.
            builder.append((char) charPool.get(randomInteger(0, charPool.size() - 1)).intValue());
        }

        builder.append("@").append(host);
        return builder.toString();
    }

    public String randomString(Integer minimumLength, Integer maximumLength) {
        int length = randomInteger(minimumLength, maximumLength);
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < length; i++) {
            // Codes 32 to 126 are printable ASCII, space and punctuation included, so the result
            // can hold characters that need escaping elsewhere.
            builder.append((char) randomInteger(32, 126).intValue());
        }

        return builder.toString();
    }

    public String randomText(Integer minimumLength, Integer maximumLength) {
        int length = randomInteger(minimumLength, maximumLength);
        StringBuilder builder = new StringBuilder();
        List<Integer> charPool = new ArrayList<Integer>();

        // Only letters, 52 in all, so the result has no digits, spaces or symbols.
        for(int i = 65; i <= 90; i++) {
            charPool.add(i);
        }

        for(int i = 97; i <= 122; i++) {
            charPool.add(i);
        }

        for(int i = 0; i < length; i++) {
            builder.append((char) charPool.get(randomInteger(0, charPool.size() - 1)).intValue());
        }

        return builder.toString();
    }

    public Integer randomInteger(Integer minimum, Integer maximum) {
        // Equal bounds return at once. minimum greater than maximum makes nextLong throw
        // IllegalArgumentException.
        if (minimum.equals(maximum)) {
            return minimum;
        }
        // Both bounds are inclusive
        return (int) ThreadLocalRandom.current().nextLong(minimum, maximum + 1L);
    }

    public Double randomDouble(Double minimum, Double maximum) {
        if (minimum.equals(maximum)) {
            return minimum;
        }
        // The result lies in [minimum, maximum): nextDouble never returns 1.0, so maximum itself
        // is never produced. For example, 1.0 and 3.0 give a value from 1.0 up to just below 3.0.
        return minimum + (new Random().nextDouble() * (maximum - minimum));
    }

    public Boolean randomBoolean() {
        return new Random().nextBoolean();
    }

    public String randomDate(String dateTimeFormat) {
        // Picks epoch milliseconds from 0 up to the fixed bound, exclusive. SimpleDateFormat
        // formats them in the JVM's default time zone, and an invalid pattern throws
        // IllegalArgumentException.
        Date date = new Date(ThreadLocalRandom.current().nextLong(0, 4102412400000l));
        return new SimpleDateFormat(dateTimeFormat).format(date);
    }
}
