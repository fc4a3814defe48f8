/*
 * Stand-in: AndServer 2.0.5, the version whose packages the app uses, lacks the read-only mapping
 * wrappers that the generated adapters use. This one holds the wrapped mapping's parts.
 */
package com.yanzhenjie.andserver.mapping;

public class UnmodifiableMapping extends Mapping {

    public UnmodifiableMapping(Mapping mapping) {
        setPath(mapping.getPath());
        setMethod(mapping.getMethod());
        setParam(mapping.getParam());
        setHeader(mapping.getHeader());
        setConsume(mapping.getConsume());
        setProduce(mapping.getProduce());
    }
}
