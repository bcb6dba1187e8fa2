package com.fanzhou.to;

/**
 * A server answer whose data is a page of a list.
 */
public class TDataList<T> extends TData<TList<T>> {
}
