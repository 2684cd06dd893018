/*
 * Writes one hourly row of energy-system readings into the organizeddata table and reads one
 * column back as a check. Both methods open a fresh connection from the DerbyConnection field
 * inside try-with-resources, so it is closed after each call. Each reports success through its
 * boolean result rather than by throwing.
 */
package com.velrinia.dbconnection;

import com.velrinia.model.dboperations.DerbyOperations;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImportData {
    
    DerbyConnection derbyConnection = new DerbyConnection();

    public boolean persistCurrentSyncData(int year, int month, int day, int hour, double load, double pvoutput, double batteryinput, 
            double batteryoutput, double generatoroutput, double excessenergy, double ambienttemp, double pvtemp, 
            double globalsolar, double cost, double ppaprice, double voltage, double current, double frequency){
        
        boolean bool = false;
        
        // Parts are joined without zero padding and minutes and seconds are fixed at zero: month
        // 3, day 5 and hour 7 give year-3-5 7:00:00.0.
        String dateandtime = year+"-"+month+"-"+day+" "+hour+":00:00.0";
        System.out.println("NOW:: "+dateandtime);
        
        // The column list and the value list must stay in the same order; the current argument
        // lands in the column named currentt. Only dateandtime is quoted, and the numbers go in as
        // Java's text form of a double.
        String INSERT_SQL = "INSERT INTO organizeddata(dateandtime,load,pvoutput,batteryinput,batteryoutput,generatoroutput,excessenergy,ambienttemp,"
                + "pvtemp,globalsolar,cost,ppaprice,voltage,currentt,frequency) VALUES ('"+dateandtime+"',"+load+","+pvoutput+","+batteryinput+","+batteryoutput+","+
                generatoroutput+","+excessenergy+","+ambienttemp+","+pvtemp+","+globalsolar+","+cost+","+ppaprice+","+voltage+","+current+","+frequency+")";
        
        try (Connection connect = derbyConnection.getConnection())
        {
            Statement statement = connect.createStatement();
            statement.execute(INSERT_SQL);
            // This line is reached only if execute returned without an exception, so any
            // SQLException leaves the result false.
            bool = true;
        } catch (SQLException ex) {
            Logger.getLogger(DerbyOperations.class.getName()).log(Level.SEVERE, null, ex);
            String code = ex.getSQLState();
            // State XJ015 only prints a normal-shutdown message, any other state prints a stack
            // trace, and both paths return false.
            if(code.equals("XJ015"))
                System.out.println("Derby shutdown normally:: persistCurrentSyncData");
            else
                ex.printStackTrace();
        }
        return bool;
    }
    
    public boolean test(){
        boolean bool = false;
        
        // Reads only the row whose Id is 3.
        String QUERY = "SELECT currentt FROM organizeddata where Id = 3";
        
        try (Connection connect = derbyConnection.getConnection())
        {
            Statement statement = connect.createStatement();
             
            ResultSet rs = statement.executeQuery(QUERY);
            
            // The result becomes true once a row is found; each matching row's currentt value is
            // printed.
            while(rs.next()){
                System.out.println("CURRENT:: "+rs.getString("currentt"));
                bool = true;
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(DerbyOperations.class.getName()).log(Level.SEVERE, null, ex);
            String code = ex.getSQLState();
            if(code.equals("XJ015"))
                System.out.println("Derby shutdown normally:: usernameExists");
            else
                ex.printStackTrace();
        }
        return bool;
    }
}
