package com.md.videokernal.f;

/**
 * 大图页控制器（a.bk 实现）
 */
public interface g {
}
