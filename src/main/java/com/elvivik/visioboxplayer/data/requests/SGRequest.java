/*
 * Carries a uuid, a parent and measurements: audience entries of age and gender, and an ots count.
 */
package com.elvivik.visioboxplayer.data.requests;

public class SGRequest {
    public String uuid;
    public String parent;
    public Measurements measurements;


    public static class Measurements {
        public Audience[] audience;

        public int ots;

        public static class Audience {
            public int age;
            public String gender;
        }
    }
}
