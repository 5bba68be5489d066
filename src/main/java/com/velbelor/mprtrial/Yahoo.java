/*
 * Builds a Yahoo image-search URL, appending the query after encoding it with URLParamEncoder.
 */
package com.velbelor.mprtrial;

public class Yahoo {

    public static String yahooImageSearchUrl(String queryStr) {
        URLParamEncoder encoder = new URLParamEncoder();

        String url = "http://images.search.yahoo.com/search/images?ei=UTF-8&iscqry=&fr=sfp&p=" + encoder.encode(queryStr);

        return url;

    }   //  yahooImageSearchUrl()

}   //  Yahoo
