package com.md.videokernal.f;

/**
 * 大图页控制器（a.ShowImgControler 实现）
 */
public interface IShowImgControler {
}
