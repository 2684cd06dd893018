/*
 * Checks company codes against the roles table in a Derby database: one query tests whether a code
 * exists, another reads its active flag. Each call opens its own connection from DerbyConnection
 * and closes it through try-with-resources. On an SQLException both methods log it and fall back
 * to their default result.
 */
package com.velrinia.model.authorisation;

import com.velrinia.dbconnection.DerbyConnection;
import com.velrinia.model.dboperations.DerbyOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Define valid Company codes and check for their status
 *
 */
public class Company {
    
    DerbyConnection derbyConnection = new DerbyConnection();
    Map<String, String> codeMap = new TreeMap<String, String>();

    /**
     * Fills codeMap with ten codes that map to four company names; the TreeMap keeps them ordered
     * by code.
     */
    public Company() {
        codeMap.put("AE123", "Northfield Power");
        codeMap.put("AE124", "Northfield Power");
        codeMap.put("AE125", "Northfield Power");
        codeMap.put("AE126", "Lakeside Grid");
        codeMap.put("AE127", "Lakeside Grid");
        codeMap.put("AE128", "Lakeside Grid");
        codeMap.put("AE129", "Riverbend Utility");
        codeMap.put("AE130", "Riverbend Utility");
        codeMap.put("AE131", "Riverbend Utility");
        codeMap.put("AE132", "Summit Devices");
        
    } 
    
    /**
    * Check if company code is valid
    * @param code
    * @return boolean
    */
    public boolean isValidCompanyCode(String code) {
        // Stays false unless the query returns at least one row; a null code compares as unknown
        // in SQL and so matches nothing.
        boolean bool = false;
        
        String sql = "SELECT code FROM roles where code = ?";
        try (Connection connect = derbyConnection.getConnection()) {
            PreparedStatement statement = connect.prepareStatement(sql);
            statement.setString(1, code);
            ResultSet result = statement.executeQuery();
            while (result.next()) {
                bool = true;
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(DerbyOperations.class.getName()).log(Level.SEVERE, null, ex);
            // Derby reports SQL state XJ015 on system shutdown, and the code treats it as a normal
            // shutdown; any other state gets a stack trace, and the method still returns false.
            if (ex.getSQLState().equals("XJ015")) {
                System.out.println("Derby shutdown normally:: isValidCompanyCode");
            } else {
                ex.printStackTrace();
            }
        }
        return bool;
    }
    
    /**
     * Check if company code is active
     * @param code
     * @return boolean
     */
    public boolean isCompanyCodeActive(String code){
        // This default is returned when no row matches or the query fails.
        String active = "false";
        
        String sql = "SELECT active FROM roles where code = ?";
        try (Connection connect = derbyConnection.getConnection()) {
            PreparedStatement statement = connect.prepareStatement(sql);
            statement.setString(1, code);
            ResultSet result = statement.executeQuery();
            // If several rows share the code, the value read last is kept.
            while (result.next()) {
                active = result.getString("active" );
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(DerbyOperations.class.getName()).log(Level.SEVERE, null, ex);
            if (ex.getSQLState().equals("XJ015")) {
                System.out.println("Derby shutdown normally:: isCompanyCodeUsed");
            } else {
                ex.printStackTrace();
            }
        }
        // Boolean.valueOf gives true only for "true" in any letter case; null, "false" or any
        // other text gives false.
        return Boolean.valueOf(active);
    }
    
}
