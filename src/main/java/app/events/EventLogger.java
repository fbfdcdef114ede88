/*
 * Analytics logging contract. One call logs a single id and result pair under a prefix. The other
 * logs parallel key and value arrays, matched by index. Both return an EventLogResult holding a
 * success flag plus an optional id name and number. SUCCESS and FAILURE are shared instances.
 */
package app.events;

public interface EventLogger {
    EventLogResult logEvent(String prefix, String id, String result);
    EventLogResult logEventWithParams(String prefix, String[] keys, String[] values);

    class EventLogResult {
        public static EventLogResult SUCCESS = new EventLogResult(true);
        public static EventLogResult FAILURE = new EventLogResult(false);
        boolean success;
        String idName;
        Integer idNum;

        public EventLogResult(boolean success) {this.success = success;}

        public EventLogResult (boolean success, String idName, Integer idNum) {
            this.success = success;
            this.idName = idName;
            this.idNum = idNum;
        }

        /**
         * A named result always reports failure and leaves idNum null.
         */
        public static EventLogResult withName(String idName) {
            return new EventLogResult(false, idName, null);
        }

        public void setIdName(String idName) {
            this.idName = idName;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public String toString() {
            return "EventLogResult{" +
                    "success=" + success +
                    ", idName='" + idName + '\'' +
                    ", idNum=" + idNum +
                    '}';
        }
    }
}
