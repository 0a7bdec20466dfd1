/*
 * Builds a pooled JDBC DataSource from commons-dbcp and commons-pool: a DriverManager-based
 * connection factory feeds a GenericObjectPool through a PoolableConnectionFactory, and
 * getConnection borrows from the PoolingDataSource that wraps the pool.
 */
package com.evtario.common.db;

import com.evtario.LogModule.N2BB_LogClient;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class ConnectionManager {
    private final String myClass = "ConnectionManager";

    private DataSource m_connMgr;

    protected int      maxConn;

    public ConnectionManager(String user, String pwd, String uri, String validationString,
            int maxConn, boolean autoCommit) {
        final String myMethod = "ConnectionManager";

        byte whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
        // With WHEN_EXHAUSTED_BLOCK, a negative maxWait makes a borrow wait without limit once
        // maxConn connections are out.
        long maxWait = -1;
        int maxIdle = 8;
        boolean testOnBorrow = false;
        boolean testOnReturn = false;
        long timeBetweenEvictionRunsMillis = -1;
        int numTestsPerEvictionRun = 3;
        long minEvictableIdleTimeMillis = 1000 * 60 * 30;
        boolean testWhileIdle = false;

        // DriverManager loads the classes listed in jdbc.drivers when it first initializes.
        System.setProperty("jdbc.drivers", "oracle.jdbc.driver.OracleDriver");

        N2BB_LogClient.instance().debug(myClass, myMethod,
                "Connection validation string: " + validationString);

        // Any non-empty validation string enables testOnBorrow, so it runs as a query on each
        // borrow; null or empty skips checking.
        if (validationString != null && validationString.length() > 0) {
            testOnBorrow = true;
        }

        ObjectPool connPool = new GenericObjectPool(null, maxConn, whenExhaustedAction, maxWait,
                maxIdle, testOnBorrow, testOnReturn, timeBetweenEvictionRunsMillis,
                numTestsPerEvictionRun, minEvictableIdleTimeMillis, testWhileIdle);
        ConnectionFactory connFactory = new DriverManagerConnectionFactory(uri, user, pwd);
        // Its constructor installs it as connPool's factory, so no reference is kept; the null
        // means no statement pooling.
        new PoolableConnectionFactory(connFactory, connPool, null, validationString, false,
                autoCommit);
        m_connMgr = new PoolingDataSource(connPool);
    }

    /**
     * Closing a returned connection gives it back to the pool.
     */
    public Connection getConnection() throws SQLException {
        return m_connMgr.getConnection();
    }

}
