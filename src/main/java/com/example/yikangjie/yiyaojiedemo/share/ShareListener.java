/*
 * Empty listener type accepted by ShareHelper.share and passed through to dispatchShare.
 */
package com.example.yikangjie.yiyaojiedemo.share;

public interface ShareListener {
}
