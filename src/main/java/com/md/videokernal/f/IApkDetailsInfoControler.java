package com.md.videokernal.f;

/**
 * 应用详情页控制器（a.ApkDetailsInfoControler 实现）
 */
public interface IApkDetailsInfoControler {
}
