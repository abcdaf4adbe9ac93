/*
 * Contract for turning a response string into an instance of a given class.
 */
package com.dalviria.easyandroid.http.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
