package com.welnotra.xmpp.http.service;

/**
 * 用于取消http请求
 */
public interface RequestHandler{
  /**
   * 取消这个请求
   */
 void cancel() ;
}
