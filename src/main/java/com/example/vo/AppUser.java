/*
 * Holds one lazily created, shared AppUser carrying the current UserVO; setUser ignores null, so
 * only clearUser can empty it.
 */
package com.example.vo;

public class AppUser {  
    private static AppUser instance;  
    private UserVO user;   
    public synchronized static AppUser instance(){  
          
        if(instance == null){  
            instance = new AppUser();  
        }  
          
        return instance;  
    }  
    public void setUser(UserVO user){
    	if(user!=null)
    	this.user = user;
    }
    public UserVO getUser(){  
        return user;  
    }  
    public void clearUser(){
    	this.user = null;
    }
}
