package cn.fennetra.xxywtxrs;

import java.util.ArrayList;

/**
 * Single shared holder for the chosen volume and its two selection lists (lesson numbers and row
 * positions); created on the first getInstance call.
 */
public class SingleCourse {
	private static SingleCourse instance = null;
	private SingleCourse(){}

	public static SingleCourse getInstance() {
		if (instance == null) {
			instance = new SingleCourse();
		}
		return instance;
	}
	
	private int courseNum=100;
	private ArrayList<String> courseSelectList = new ArrayList<String>();
	private ArrayList<String> courseSelectpos = new ArrayList<String>();
	
	/**
	 * Clears both lists only when the volume changes, so initCourseSelectList(100) on a fresh
	 * instance keeps them. If a setter installed null, only the volume updates.
	 */
	public void initCourseSelectList(int coursenum){
		if(courseNum != coursenum){
			if(courseSelectList != null && courseSelectpos != null){
				courseSelectList.clear();
				courseSelectpos.clear();
			}
			courseNum = coursenum;
		}
	}

	public int getCourseNum() {
		return courseNum;
	}

	public ArrayList<String> getCourseSelectList() {
		return courseSelectList;
	}

	public ArrayList<String> getCourseSelectpos() {
		return courseSelectpos;
	}

	public void setCourseNum(int coursenum) {
		this.courseNum = coursenum;
	}

	public void setCourseSelectList(ArrayList<String> courseselectList) {
		this.courseSelectList = courseselectList;
	}

	public void setCourseSelectpos(ArrayList<String> courseselectpos) {
		this.courseSelectpos = courseselectpos;
	}

}
