/*
 * Reply to LogicManager.getDepartByNumber, sent with strNumber alone; Body carries a list of
 * departments rather than a single one.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Department;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

import java.util.List;

/**
 * 按号码查询所属部门的响应
 */
public class GetDepartByNumberResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private List<Departments> departments;

        public List<Departments> getDepartments() {
            return departments;
        }

        /**
         * Empty subclass of Department, adding no fields of its own.
         */
        public static class Departments extends Department {
        }
    }
}
