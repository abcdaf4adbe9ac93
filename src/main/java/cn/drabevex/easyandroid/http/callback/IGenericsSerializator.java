package cn.drabevex.easyandroid.http.callback;

/**
 * 泛型请求转化器
 */
public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
