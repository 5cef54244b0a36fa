/*
 * Base for requests whose response text the subclass's parseHeader turns into a map, which is then
 * packed into a ResultBean. The subclass fills request parameters through setParams, on a fresh
 * list each time getParams is called. getGeneric and getType read the first type argument that a
 * subclass passes to a parameterized superclass.
 */
package com.galromex.bull.network.process;

import com.galromex.bull.Config;
import com.galromex.bull.network.bean.NameValueParams;
import com.galromex.bull.network.bean.ResultBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseLoader<T> extends BaseRequest<T> {

    @Override
    protected ResultBean<T> processResult(String result) {
        Map<String, Object> head = parseHeader(result);
        ResultBean<T> mResultBean = null;
        // A null map yields a null result, which BaseRequest reports as a parse error.
        if (head != null) {
            T body = null;
            // A missing or non-Integer code makes this cast throw. BaseRequest catches that
            // RuntimeException as a parse error.
            int code = (int) head.get("code");
            String errorInfo = (String) head.get("errorInfo");
            // data is taken only on success. next is true only when the map holds Boolean.TRUE.
            if (code == Config.CODE_SUCCESS) {
                body = (T) head.get("data");
            }
            mResultBean = new ResultBean<>(code, errorInfo, getUrl(), body, result, Boolean.TRUE.equals(head.get("next")));
        }

        return mResultBean;
    }

    protected abstract void setParams(List<NameValueParams> mParams);

    protected abstract Map<String, Object> parseHeader(String result);

    @Override
    protected List<NameValueParams> getParams() {
        ArrayList<NameValueParams> mParams = new ArrayList<>();
        setParams(mParams);
        return mParams;
    }

    /**
     * Walks up the superclass chain to the first parameterized superclass. For UserLoader extends
     * BaseLoader<User>, getGeneric(UserLoader.class) returns User.class. That argument must be a
     * plain class for the cast, and some ancestor must be parameterized.
     */
    protected Class<T> getGeneric(Class<?> clazz) {
        Class<T> entityClass = null;
        if (clazz.getGenericSuperclass() instanceof ParameterizedType) {
            Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
            entityClass = (Class) type;
        } else {
            entityClass = getGeneric(clazz.getSuperclass());

        }
        return entityClass;
    }

    /**
     * Returns the raw Type when the direct superclass is parameterized, so that argument may
     * itself be generic. Higher up it defers to getGeneric, and that method's class rule applies.
     */
    protected Type getType(Class<?> clazz) {
        Type entityClass = null;
        if (clazz.getGenericSuperclass() instanceof ParameterizedType) {
            entityClass = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        } else {
            entityClass = getGeneric(clazz.getSuperclass());

        }
        return entityClass;
    }
}
