/*
 * Stand-in for the native game (C++ reached through JNI), which is not here. The Robolectric shadows
 * ShadowCYWInAppBilling and ShadowNativeWebGameScreen implement each native method by handing its name and
 * arguments to Received, which records and prints them.
 */
package com.bradaza.cywjavalib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NativeGame {

    /** Each native call received, in order: its name, then its arguments. */
    public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<>());

    static void Received(String name, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(name);
        call.addAll(Arrays.asList(args));
        calls.add(call);
        System.out.println("native call: " + call);
    }

    /** The arguments of each received call of that name, in order. */
    public static List<List<Object>> Of(String name) {
        List<List<Object>> found = new ArrayList<>();
        synchronized (calls) {
            for (List<Object> call : calls) {
                if (call.get(0).equals(name)) found.add(call.subList(1, call.size()));
            }
        }
        return found;
    }
}
