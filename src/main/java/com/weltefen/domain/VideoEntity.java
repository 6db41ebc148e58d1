package com.weltefen.domain;

/**
 * 视频/本地音乐实体类
 */
public class VideoEntity {
    
    public String title; //视频/本地音乐文件的title
    public String filePath; //视频/本地音乐文件的path
    /**
     * Size in an int caps out near 2 GB.
     */
    public int size; //视频/本地音乐文件的size
    public int duration; //视频/本地音乐文件的duration
    public int ID;    //视频/本地音乐文件的ID
}
