/*
 * Stand-in: AndServer 2.0.5 lacks this wrapper (see UnmodifiableMapping); it holds the wrapped
 * path's rules.
 */
package com.yanzhenjie.andserver.mapping;

public class UnmodifiablePath extends Path {

    public UnmodifiablePath(Path path) {
        getRuleList().addAll(path.getRuleList());
    }
}
