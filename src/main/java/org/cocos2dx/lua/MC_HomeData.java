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
     

    /**
     * Expects at least 12 comma-separated fields in the order toString writes them, and x and y
     * must parse as doubles. Fewer fields throw, including trailing empty ones that split drops.
     */
    public  MC_HomeData(String dat){

        String[] attid = dat.split(",");
        nameid =  attid[0];
        coin = attid[1];
        water = attid[2];
        x =  Double.parseDouble(attid[3]);
        y = Double.parseDouble(attid[4]);
        armylist = attid[5];
        buildlist = attid[6];
        userhead = attid[7];
        name = attid[8];
        exp = attid[9];
        flower = attid[10];
        score = attid[11];

        mArray = new ArrayList<MC_HomeData.Build>();
        // Buildings are separated by "D" and their fields by "A", e.g. "1A3A0A4A7D2A1A0A0A0"
        // yields two Build entries. Parsing stops at the first empty entry, so a leading "D"
        // yields none.
        String[] mStr = buildlist.split("D");
        
        for(int ttt=0;ttt<mStr.length;ttt++){
        	String ost =  mStr[ttt];
            if(ost.length() == 0){
            	break;
            }

            MC_HomeData.Build tarr = new MC_HomeData.Build(ost);
            mArray.add(tarr);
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
        String[] port = buildlist.split("D");
        for(int ttt=0;ttt<port.length;ttt++){
            String ost =  port[ttt];
            if(ost.length() == 0){
                break;
            }
            Build  tarr = new Build(ost);
            mArray.add(tarr);
        }

    }



    public ArrayList<Build> getBuildList(){

        return  mArray;
    }

    /**
     * Returns the level of the first type 1 building, or 1 when there is none.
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

        // x and y print as doubles, e.g. "4.0", which the first constructor parses back.
        return nameid+","+coin+","+water+","+x+","+y+","+armylist+","+buildlist+","+userhead+","+name+","+exp+","+flower+","+score   ;
    }

    public class Build{
        public int type;
        public Double buildtime;
        public int level;
        public int x;
        public int y;
        public  Build(String data){
            String[] attid = data.split("A");
            type = Integer.parseInt(attid[0]);

            level = Integer.parseInt(attid[1]);

            buildtime = Double.parseDouble(attid[2]);

            x = Integer.parseInt(attid[3]);
            y = Integer.parseInt(attid[4]);
        }
    }
}
