/*
 * Parses one home record, either from a comma-separated string or from twelve separate strings,
 * and splits its build list into Build entries. Both constructors parse buildlist the same way.
 * toString writes the fields back in the comma order that the first constructor reads.
 */
package org.cocos2dx.lua;

import java.util.ArrayList;

public class MC_HomeData {
    public int level;
    public String nameid;
    public String coin;
    public String water;
    public double x;
    public String exp;
    public String flower;
    public String score;
    public double y;
    public String armylist;
    public String buildlist;
    public String userhead;
    public String name;
    public ArrayList<MC_HomeData.Build> mArray;
     

    public  MC_HomeData(String dat){

        // Expects at least twelve fields in this order. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and a non-numeric x or y throws NumberFormatException.
        String[] fields = dat.split(",");
        nameid =  fields[0];
        coin = fields[1];
        water = fields[2];
        x =  Double.parseDouble(fields[3]);
        y = Double.parseDouble(fields[4]);
        armylist = fields[5];
        buildlist = fields[6];
        userhead = fields[7];
        name = fields[8];
        exp = fields[9];
        flower = fields[10];
        score = fields[11];

        mArray = new ArrayList<MC_HomeData.Build>();
        // Builds are separated by "D" and their parts by "A". For example,
        // "1A3A0.5A10A20D2A1A0A5A6" gives two builds, the first with type 1, level 3, build time
        // 0.5 and position 10,20.
        String[] entries = buildlist.split("D");
        
        for(int i=0;i<entries.length;i++){
        	String entry =  entries[i];
            // Parsing stops at the first empty entry, so an empty buildlist gives an empty list
            // and a leading "D" drops every build.
            if(entry.length() == 0){
            	break;
            }

            MC_HomeData.Build build = new MC_HomeData.Build(entry);
            mArray.add(build);
        }
        
    }


    public  MC_HomeData(String inid,String incoin,String inwater,String inx ,String iny
                        ,String inarmylist,String inbuildlist ,String inuserhead,String inname,String inexp,String inflower,String inscore){



        nameid = inid;
        coin = incoin;
        water = inwater;
        x =  Double.parseDouble(inx);
        y = Double.parseDouble(iny);
        armylist = inarmylist;
        buildlist = inbuildlist;
        userhead = inuserhead;
        name = inname;
        exp = inexp;
        flower = inflower;
        score= inscore;
        mArray = new ArrayList<Build>();
        String[] entries = buildlist.split("D");
        for(int i=0;i<entries.length;i++){
            String entry =  entries[i];
            if(entry.length() == 0){
                break;
            }
            Build  build = new Build(entry);
            mArray.add(build);
        }

    }



    public ArrayList<Build> getBuildList(){

        return  mArray;
    }

    /**
     * Returns the level of the first build with type 1, or 1 when there is none; for the example
     * above it returns 3.
     */
    public  int getHomeLevel(){
        for(Build one:mArray){
            if(one.type == 1){
                return  one.level;
            }
        }
        return  1;
    }

    @Override
    public String toString() {

        // x and y are written as doubles, so an input of "10" comes back as "10.0", which still
        // parses.
        return nameid+","+coin+","+water+","+x+","+y+","+armylist+","+buildlist+","+userhead+","+name+","+exp+","+flower+","+score   ;
    }

    public class Build{
        public int type;
        public Double buildtime;
        public int level;
        public int x;
        public int y;
        public  Build(String data){
            String[] fields = data.split("A");
            type = Integer.parseInt(fields[0]);

            level = Integer.parseInt(fields[1]);

            buildtime = Double.parseDouble(fields[2]);

            x = Integer.parseInt(fields[3]);
            y = Integer.parseInt(fields[4]);
        }
    }
}
