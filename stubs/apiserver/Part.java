/*
 * Part of the stand-in for the app's API server (see ApiServer): one area of the app's API (the
 * me pages, social pages, chat, rooms ...). A part registers its routes in its constructor
 * (server.routes.put(path, handler)), keeps its own state, may read its own seed file
 * seed-<name>.json (server.partSeed(name)), and answers the user/info names it knows.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

interface Part {
    /** The value of a user/info name, or null when this part does not know it. */
    Object computed(String name, Map<String, String> p, JSONObject me, JSONObject who);
}
