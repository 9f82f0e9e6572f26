package com.fr.data.impl.multidimensional;

/**
 * 多维数据库连接
 */
public interface MultiDatabaseConnection {
    /**
     * 所有的cube
     *
     * @return 所有cube名
     * @throws Exception 异常
     */
    String[] getAllCubes() throws Exception;
}
