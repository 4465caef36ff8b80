/*
 * A container for an array of Video records whose fields are all public strings; Video is a
 * non-static inner class.
 */
package com.talsano.android.prophetname.pojo;

public class Youtube {

    public Video[] videos;

    public class Video {
        public String channel;
        public String desc;
        public String thumb;
        public String title;
        public String videoId;
    }
}
