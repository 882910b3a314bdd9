/*
 * Deletes the record files that share a base path, one for each of five extensions.
 */
package com.example.hp.xinmimagicmed.Common;

import java.io.File;

public class FileUtiles {
    //删除给定路径下的各类记录文件
   public static boolean deleteFile(String path){
        File file_dat = new File(path+".dat");
        File file_ann = new File(path+".ann");
        File file_hea = new File(path+".hea");
        File file_qrs = new File(path+".qrs");
        File file_xml = new File(path+".xml");
        boolean flag=false;
       if(file_dat.isFile()&&file_dat.exists()){
           flag=file_dat.delete();
       }
       if(file_ann.isFile()&&file_ann.exists()){
           flag=file_ann.delete();
       }
       if(file_hea.isFile()&&file_hea.exists()){
           flag=file_hea.delete();
       }
       if(file_qrs.isFile()&&file_qrs.exists()){
           flag=file_qrs.delete();
       }
       if(file_xml.isFile()&&file_xml.exists()){
           flag=file_xml.delete();
       }
        // Only the last deletion attempted sets the result: it is false if none of the files
        // exist, and a deleted .dat followed by a failed .xml also gives false.
        return  flag;
    }
}
