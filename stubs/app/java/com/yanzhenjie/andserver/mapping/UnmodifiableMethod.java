/*
 * Stand-in: AndServer 2.0.5 lacks this wrapper (see UnmodifiableMapping); it holds the wrapped
 * method's rules.
 */
package com.yanzhenjie.andserver.mapping;

public class UnmodifiableMethod extends Method {

    public UnmodifiableMethod(Method method) {
        getRuleList().addAll(method.getRuleList());
    }
}
