/*
 * Mutable holder for one album row: its folder, display name, picture count and cover path.
 * AlbumLoader shows the name, the count and a decoded cover.
 */
package cbc.ali.img;

/**
 * 相册信息：一个图片目录
 */
public class AlbumInfo {

    /**
     * Set through setPath and read through getDirPath.
     */
    private String path;

    private String name;

    private int count;

    private String coverPath;

    /** 目录的绝对路径 */
    public void setPath(String path) {
        this.path = path;
    }

    public String getDirPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
