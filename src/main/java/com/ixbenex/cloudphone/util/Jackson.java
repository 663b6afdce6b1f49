/*
 * Converts between Java objects and JSON with the org.codehaus ObjectMapper, creating a new mapper
 * on each call. toJSONString serializes a bean. changeJson2List turns either an array or a single
 * object into a List, passing array elements through toMoreJavaBean, which fills setters by
 * reflection and recurses into generic list properties. JsonToObject reads one object of a given
 * class.
 */
package com.ixbenex.cloudphone.util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class Jackson {

    /**
     * Description : 将javabean转成json字串
     */
    public static String toJSONString(Object bean) {
        // Any serialization failure is printed and leaves this empty string as the result, so an
        // empty return means the bean could not be written.
        String json = "";
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            json = objectMapper.writeValueAsString(bean);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Description : 将json字串转成List
     */
    public static List<Object> changeJson2List(String json, String className) throws Exception {

        List<Object> returnList = new ArrayList<Object>();

        ObjectMapper objectMapper = new ObjectMapper();
        // Empty input, and any text containing "error:", are rejected before parsing; the second
        // message carries the whole input after its prefix.
        if (json.equals("")) {
            throw new Exception("no data");
        }
        if (json.indexOf("error:") > -1) {
            throw new Exception("error:" + json);
        }
        try {
            Class cls = Class.forName(className);
            // The test finds "[" anywhere in the text, not only at the start, so a single object
            // holding an array is also read as a List here. Any parse or mapping error is rethrown
            // as "changeJson2List error" with the cause attached.
            if (json.indexOf("[") > -1) {

                List<LinkedHashMap<String, Object>> list = objectMapper
                        .readValue(json, List.class);

                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    Object returnBean = Jackson.toMoreJavaBean(
                            cls.newInstance(), map);
                    returnList.add(returnBean);
                }
            } else {
                Object returnBean = objectMapper.readValue(json, cls);
                returnList.add(returnBean);
            }
        } catch (Exception e) {
            throw new Exception("changeJson2List error", e);
        }

        return returnList;
    }

    /**
     * Description : 循环遍历组装javabean。当javabean属性为String，Integer，list时，从map中取值赋给对应的setter。
     */
    private static Object toMoreJavaBean(Object javabean, Map<String, Object> data) {
        // Only methods declared on the bean's own class are scanned, so inherited setters are
        // ignored.
        Method[] methods = javabean.getClass().getDeclaredMethods();
        Type[] paramTypeList = null;
        for (Method method : methods) {
            try {
                if (method.getName().startsWith("set")) {
                    paramTypeList = method.getGenericParameterTypes();
                    for (Type paramType : paramTypeList) {
                        String className = paramType.toString();// 获取类的类型

                        String field = method.getName();
                        // Derives the map key from the setter name: setUserName gives UserName,
                        // then userName.
                        field = field.substring(field.indexOf("set") + 3);
                        field = field.toLowerCase().charAt(0) + field.substring(1);// 使第一个字母小写
                        // Only String, Integer and parameterized parameter types are filled;
                        // others, including primitive int, keep their defaults. A missing key
                        // passes null to the setter.
                        if (className.equals("class java.lang.String")) {
                            method.invoke(javabean, data.get(field));
                        } else if (className.equals("class java.lang.Integer")) {
                            method.invoke(javabean, data.get(field));
                        } else if (paramType instanceof ParameterizedType) {
                            // 获取list
                            List strList = (List) data.get(field);
                            // For a generic list parameter, the element class name comes from the
                            // last type argument with the leading "class " removed, so "class
                            // a.b.Item" becomes "a.b.Item". Each element map is then converted
                            // recursively.
                            if (strList != null) {
                                List listBean = new ArrayList();
                                String beanName = "";
                                Type[] types = ((ParameterizedType) paramType).getActualTypeArguments();

                                // 获取list的类型
                                for (Type type : types) {
                                    beanName = type.toString();
                                    beanName = beanName.substring(beanName.indexOf("class ") + 6, beanName.length());
                                }
                                for (int i = 0; i < strList.size(); i++) {
                                    Class<?> cls = Class.forName(beanName);
                                    Object bean = toMoreJavaBean(cls.newInstance(), (LinkedHashMap) strList.get(i));
                                    listBean.add(bean);
                                }
                                method.invoke(javabean, listBean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in one setter, such as a value of the wrong type, is printed, and only
                // that property is skipped.
                e.printStackTrace();
            }
        }
        return javabean;
    }

    public static Object JsonToObject(String strjson, Class cls) throws Exception {

        // Empty input is rejected here, and parse errors from readValue propagate to the caller.
        if (strjson.equals("")) {
            throw new Exception("no data");
        }

        ObjectMapper objectMapper = new ObjectMapper();
        Object returnBean = objectMapper.readValue(strjson, cls);

        return returnBean;
    }

}
