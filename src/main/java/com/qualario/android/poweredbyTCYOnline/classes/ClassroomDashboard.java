package com.qualario.android.poweredbyTCYOnline.classes;

/** The dashboard of a classroom user (user_type 1): the same screens as B2bDashboard. */
public class ClassroomDashboard extends B2bDashboard {
}
