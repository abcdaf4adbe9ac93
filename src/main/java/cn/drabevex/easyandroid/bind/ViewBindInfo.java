/*
 * Key for one event binding: an annotation value paired with a parent id. Equality and hashing are
 * based on both, so equal pairs match as map keys.
 */
package cn.drabevex.easyandroid.bind;

/**
 * View事件绑定信息
 */
public class ViewBindInfo {

    public Object value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ViewBindInfo)) {
            return false;
        }
        ViewBindInfo that = (ViewBindInfo) o;
        if (parentId != that.parentId) {
            return false;
        }
        return this.value == null ? that.value == null : this.value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // The hash combines value's hash with parentId so that pairs equal under equals hash
        // alike. value must be set before this object is used as a hashed key.
        return value.hashCode() * 31 + parentId;
    }
}
