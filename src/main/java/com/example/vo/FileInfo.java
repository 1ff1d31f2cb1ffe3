/*
 * Plain mutable record of one file's path, name, size, flags and modified time, read and written
 * as public fields.
 */
package com.example.vo;

public class FileInfo
{
	public String filePath;
    public String fileName;
    public long fileSize;
    public long dbId;
    public boolean Selected;
    public boolean IsDir;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public long ModifiedDate;
    public int Count;
}
