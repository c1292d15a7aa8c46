package com.md.videokernal.interfaces;

/**
 * 数据库帮助类的类型，由 DbHelper 实现
 */
public interface IDBHelper {
}
