package com.nearme.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * Every id aapt gave a written resource (target/aapt/R.txt) equals the one in the hand-written R.java; a resource
 * R.java does not name (a string only looked up by name) has an id R.java does not use.
 */
public class ResourceIdsMatchRTest {

    @Test
    public void aaptIdsEqualHandWrittenR() throws Exception {
        for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"))) {
            // "int layout act_sms 0x7f030003" or "int[] styleable X { 0x7f010005, 0x7f010006 }"
            String[] p = line.split(" ", 4);
            Class<?> type = Class.forName("com.nearme.sync.R$" + p[1]);
            if (Arrays.stream(type.getFields()).noneMatch(f -> f.getName().equals(p[2]))) {
                for (Field f : type.getFields()) {
                    assertNotEquals(line + " takes the id of " + f.getName(), f.get(null), Integer.decode(p[3]));
                }
                continue;
            }
            Object actual = type.getField(p[2]).get(null);
            if (p[0].equals("int[]")) {
                String[] ids = p[3].replaceAll("[{} ]", "").split(",");
                int[] expected = ids[0].isEmpty() ? new int[0] : Arrays.stream(ids).mapToInt(Integer::decode).toArray();
                assertArrayEquals(line, expected, (int[]) actual);
            } else {
                assertEquals(line, (int) Integer.decode(p[3]), ((Integer) actual).intValue());
            }
        }
    }
}
