/*
 * Build step that takes the first line of release-notes.txt as the version string and generates
 * the Version class source from it. main reads and validates the line against VERSION_PATTERN,
 * splits off the trailing six digits as a yyMMdd date, and passes the remaining number and the
 * parsed date to writeVersionClass, which overwrites OUT_FILE. Each failure exits with its own
 * code, from -1 to -4.
 */
package de.evmevel.skin.client.build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Reads the version string from the release-notes.txt file and writes
* the version number and the date contained in it into class Version.java.
*/
public class VersionUtil {
   
   /**
    * Three groups of one to three digits, each followed by a dot, then exactly six digits;
    * String.matches requires the whole line to fit.
    */
   private static final String VERSION_PATTERN = "(\\d{1,3}\\.){3}\\d{6}";
   private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyMMdd");
   private static final String IN_FILE = "release-notes.txt";
   private static final String OUT_FILE = "src/main/java/de/evmevel/skin/client/controller/Version.java";

   public static void main(String[] args) {
      String line = null;
      try {
         // read version
         BufferedReader br = new BufferedReader(new FileReader(IN_FILE));
         line = br.readLine();
         br.close();
      } catch (FileNotFoundException e) {
         System.err.println("File release-notes.txt not found.");
         System.exit(-1);
      } catch (IOException e) {
         System.err.println("Error while reading file release-notes.txt");
         System.exit(-2);
      }
      // readLine returns null for an empty file, so that case is also rejected here.
      if (line == null || !line.matches(VERSION_PATTERN)) {
         System.err.println("Version string \""+line+"\" don't matches the pattern xxx.yyy.zzz.YYMMDD");
         System.exit(-3);
      }
      // Date of version string
      Date date = null;
      try {
         // The pattern guarantees that the last six characters are digits.
         date = DATE_FORMAT.parse(line.substring(line.length()-6));
      } catch (ParseException e) {
         e.printStackTrace();
      }
      
      // Cutting length-7 also drops the dot in front of the date, so "1.2.3" is kept from a
      // 12-character line.
      writeVersionClass(line.substring(0,line.length()-7),date);
   }

   /**
    * @param version Version number.
    * @param date Date taken from the version string.
    */
   private static void writeVersionClass(String version, Date date) {
      System.out.println("Skin-Client version: "+version+", date: "+date);
      try {
         // write class
         BufferedWriter bw = new BufferedWriter(new FileWriter(OUT_FILE));
         bw.write("package de.evmevel.skin.client.controller;\n\n");
         bw.write("public class Version {\n");
         bw.write("   public static final String NUMBER = \""+version+"\";\n");
         // The date is embedded as its millisecond value and rebuilt at class load, so the exact
         // parsed instant is preserved.
         bw.write("   public static final java.util.Date DATE = new java.util.Date(Long.parseLong(\""+date.getTime()+"\"));\n");
         bw.write("}\n");
         bw.close();
      } catch (IOException e) {
         System.err.println("Error while writing file "+OUT_FILE);
         System.exit(-4);
      }
      System.out.println("File "+OUT_FILE+" successfully written.");
   }
}
