package com.velteno.liboffers.utils;

/**
 * An annotated bean that can release what its generated class holds statically.
 */
public interface AnnotationsClosedown {

    void annotationsClosedown();
}
