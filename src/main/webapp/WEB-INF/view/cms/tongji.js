var dotNum = #(dotNum);
