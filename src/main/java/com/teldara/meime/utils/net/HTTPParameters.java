package com.teldara.meime.utils.net;

import java.util.HashMap;

/**
 * Form fields sent as text parts along with a file by HttpCoreUtils.sendFileHttpReq.
 */
public class HTTPParameters extends HashMap<String, String> {
}
