package com.vallanor.impay.volleynetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters in order, one single-entry map per value, as RequestString reads them.
 */
public class JMap {

    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    public void putValues(String key, String value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        list.add(map);
    }
}
