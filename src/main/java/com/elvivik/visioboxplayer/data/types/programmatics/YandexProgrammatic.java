/*
 * Programmatic entry for TYPE whose data holds a token string and two integer ids.
 */
package com.elvivik.visioboxplayer.data.types.programmatics;

public class YandexProgrammatic extends BaseProgrammatic<YandexProgrammatic.Data> {

    public static final String TYPE = "yandex";

    public static class Data extends BaseProgrammaticData {

        public String token;
        public int page_id;
        public int imp_id;
    }
}
